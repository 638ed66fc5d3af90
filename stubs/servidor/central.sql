-- Stand-in database of the central server: every table and column that the app's SQL names
-- (databases central and recursoshumanos), with SQL Server's types, and seed data dated from the day it starts.
create schema central;
create schema recursoshumanos;

create table recursoshumanos.h0100010 (Codigo varchar(10) primary key, Usuario varchar(30), Password varchar(30),
  Nom_Empleado varchar(60), Cod_Regional int, Mca_Activo tinyint);

create table central.T0100018 (Cod_Nomina varchar(10) primary key, Cod_Regional int, Cod_Agencia int, Usuario varchar(30), Email varchar(80));
create table central.T0200001 (Cod_Regional int primary key, Nom_Regional varchar(40));
create table central.T0200002 (Cod_Servicio int primary key, Nom_Sigla varchar(10));
create table central.T0200006N (Cod_Regional int, Cod_Servicio int, Cod_CiudadD int, Cod_RegionalD int, Cod_Cubrimiento int);
create table central.T0200014 (Cod_Ciudad int primary key, Nom_Ciudad varchar(40), Cod_Departamento int, Cod_Regional int, Mca_Metropolitana tinyint);
create table central.T0200015 (Cod_Departamento int primary key, Nom_Departamento varchar(40));
create table central.T0200020 (Fec_Proceso datetime, Fec_Produccion datetime, Ver_Clientes varchar(10));
create table central.T0200211 (Cod_Regional int, Cod_Agencia int, Nom_Agencia varchar(40), Mca_CierranRV tinyint);
create table central.T0200239 (Cod_Regional int, Cod_CiudadD int, Cod_Agencia int);

create table central.T0400011 (Cod_Regional int, Num_PlanillaR int, Estado_PlanillaR varchar(2));
create table central.T0400014 (Cod_Regional int, Num_RelacionV int, Cod_Regional_DR int, Cod_Oficina int, Estado_RelacionV varchar(2));
create table central.T0400016 (Cod_Regional_OR int, Num_RelacionV int, Cod_Regional int, Cod_FormaPago int, Cons_GuiasR int);
create table central.T0400029 (Cod_Regional int, Cod_FormaPago int, Cons_GuiasU int, Cod_Servicio int, Cod_Regional_UsoG int,
  Nom_Remitente varchar(60), Dir_Remitente varchar(80), Nom_Destinatario varchar(60), Dir_Destinatario varchar(80),
  Tel_Destinatario varchar(20), Cod_CiudadD int, Num_Unidades int, PesoReal_K numeric(10,2), PesoVolumen_K numeric(10,2),
  K_Cobrados int, Dice_Contener varchar(60), Cod_EstadoG int, Bolsa_Seguridad varchar(20),
  Fec_Captura datetime, Fec_Creacion datetime, Fec_Uso datetime, Cod_Usr_Mod varchar(30));
create table central.T0400189 (Id int, Cod_Regional int, Cod_FormaPago int, Cons_GuiasU int, Num_Unidades int);
create table central.T0400217 (Proceso varchar(30), Id int, Subproceso varchar(30), Imagen varchar(60), Dato varchar(30),
  Fec_Modifica varchar(30), Hora varchar(8), Cod_Usr_Mod varchar(30), Fecha varchar(10), Version varchar(10));
create table central.T0400223 (Id int, Fec_Captura datetime, Hora varchar(8), Cod_Usr_Mod varchar(30), Cod_Regional int,
  Cod_FormaPago int, Cons_GuiasU int, Num_Unidades int, Num_UnidadesR int, Num_UnidadesRosada int, Cod_RegionalD int,
  Observaciones varchar(200), Mca_Actualizado tinyint, Num_RelacionV int, Cod_Regional_OR int);
create table central.T0400232 (Id int primary key, Fec_Proceso datetime, Nro_Placa varchar(10), Cad_Regionales varchar(200),
  Cod_RegionalD varchar(50), Mca_Procesado tinyint, Tipo_Despacho int, Mca_Embalaje varchar(2), Mca_Contenido varchar(30),
  Num_Sellos varchar(120), Num_PlanillaR int, Fec_Creacion datetime, Cod_Usr_Mod varchar(30));
create table central.T0400252 (Num_Documentos varchar(20), Cod_Regional int, Cod_FormaPago int, Cons_GuiasU int);
create table central.T0400260 (Cod_Regional_Agencia int, Cod_Agencia int, Cod_Regional int, Cod_FormaPago int, Cons_GuiasU int,
  Fec_Proceso datetime, Cod_Usr_Mod varchar(30), Num_Unidades int, Nro_Placa varchar(10));
create table central.T0400263 (Id int, Cod_Nomina varchar(10));
create table central.T0400269 (Cod_RegionalP int, Cod_Agencia int, Cod_Regional int, Cod_FormaPago int, Cons_GuiasU int,
  Num_Unidades int, Cod_Usr_Mod varchar(30), Fec_Proceso datetime);
create table central.T0400311 (Num_Documento varchar(30), Num_Unidades int, Cod_Nomina_Crea varchar(10), Fec_Creacion datetime,
  Cod_Nomina_Mod varchar(10), Fec_Modifica datetime);

-- Seed data
insert into recursoshumanos.h0100010 values ('E1001', 'jperez', 'clave123', 'Juan Perez', 1, 1);
insert into recursoshumanos.h0100010 values ('E1002', 'mlopez', 'clave456', 'Maria Lopez', 1, 0);
insert into central.T0100018 values ('E1001', 1, 5, 'JPEREZ', 'jperez@example.com');
insert into central.T0100018 values ('E1002', 1, 5, 'MLOPEZ', 'mlopez@example.com');
insert into central.T0200211 values (1, 5, 'AGENCIA CENTRO', 0);
insert into central.T0200211 values (3, 2, 'AGENCIA LAURELES', 1);
insert into central.T0200020 values (CURRENT_DATE, DATEADD(DAY, -10, CURRENT_DATE), '2.0');
insert into central.T0200001 values (1, 'BOGOTA'), (2, 'CALI'), (3, 'MEDELLIN');
insert into central.T0200002 values (1, 'MER'), (3, 'PRO'), (12, 'DOC'), (13, 'VAL');
insert into central.T0200015 values (11, 'CUNDINAMARCA'), (5, 'ANTIOQUIA'), (76, 'VALLE');
insert into central.T0200014 values (11001, 'BOGOTA', 11, 1, 1), (5001, 'MEDELLIN', 5, 3, 0), (76001, 'CALI', 76, 2, 0);
insert into central.T0200006N values (1, 1, 5001, 3, 1), (1, 3, 5001, 3, 1), (1, 3, 76001, 2, 2), (1, 12, 11001, 1, 1),
  (1, 13, 5001, 3, 2), (1, 3, 11001, 1, 1);
insert into central.T0200239 values (3, 5001, 2), (2, 76001, 1), (1, 11001, 5);
insert into central.T0400011 values (1, 5001, 'AB'), (1, 5002, 'CE');

-- Guias captured by JPEREZ: regional 1, forma de pago 3, consecutivos 101..
insert into central.T0400029 values
  (1, 3, 101, 3, 1, 'Ferreteria El Tornillo', 'Cra 7 # 12-30', 'Almacen La Esquina', 'Cll 50 # 45-10', '3001234567', 5001, 2, 4.50, 5.00, 5, 'HERRAMIENTAS', 1, null, DATEADD(DAY, -1, CURRENT_DATE), DATEADD(DAY, -1, CURRENT_DATE), null, 'JPEREZ'),
  (1, 3, 102, 3, 1, 'Libreria Central', 'Av 19 # 100-20', 'Colegio San Jose', 'Cra 80 # 30-15', '3007654321', 5001, 1, 8.00, 6.00, 8, 'LIBROS', 1, null, DATEADD(DAY, -2, CURRENT_DATE), DATEADD(DAY, -2, CURRENT_DATE), null, 'JPEREZ'),
  (1, 3, 103, 3, 1, 'Textiles Andinos', 'Cll 13 # 65-20', 'Boutique Pacifico', 'Av 6N # 23-40', '3101112233', 76001, 3, 12.00, 10.00, 12, 'ROPA', 1, null, DATEADD(DAY, -1, CURRENT_DATE), DATEADD(DAY, -1, CURRENT_DATE), null, 'JPEREZ'),
  (1, 3, 104, 3, 1, 'Papeleria Norte', 'Cll 140 # 9-10', 'Oficina Chapinero', 'Cra 13 # 60-20', '3204445566', 11001, 1, 1.00, 1.00, 1, 'PAPELERIA', 7, null, DATEADD(DAY, -3, CURRENT_DATE), DATEADD(DAY, -3, CURRENT_DATE), null, 'JPEREZ'),
  (1, 1, 105, 1, 1, 'Repuestos Diesel', 'Cll 17 # 68-40', 'Taller Industrial', 'Cra 50 # 10-05', '3158889900', 5001, 2, 6.50, 7.00, 7, 'REPUESTOS', 1, null, CURRENT_DATE, CURRENT_DATE, null, 'JPEREZ'),
  (1, 1, 106, 12, 1, 'Notaria 20', 'Cll 72 # 10-30', 'Juzgado Civil', 'Cra 10 # 14-33', '3012223344', 11001, 1, 0.50, 0.50, 1, 'DOCUMENTOS', 1, null, CURRENT_DATE, CURRENT_DATE, null, 'JPEREZ'),
  (1, 3, 107, 3, 1, 'Drogueria Salud', 'Cll 26 # 40-12', 'Clinica del Norte', 'Cra 65 # 48-10', '3045556677', 5001, 1, 3.00, 3.00, 3, 'MEDICAMENTOS', 1, null, CURRENT_DATE, CURRENT_DATE, null, 'JPEREZ');
insert into central.T0400252 values ('123456789', 1, 3, 102), ('1234567890123', 1, 3, 103);

-- Vehicle authorised today for E1001, to Bogota and Medellin
insert into central.T0400232 (Id, Fec_Proceso, Nro_Placa, Cad_Regionales, Cod_RegionalD) values
  (7, CURRENT_DATE, 'ABC123', 'BOGOTA,MEDELLIN', '1,3'),
  (8, CURRENT_DATE, 'XYZ789', 'CALI', '2');
insert into central.T0400263 values (7, 'E1001'), (8, 'E1001');
insert into central.T0400217 (Proceso, Id, Subproceso, Imagen, Dato, Fec_Modifica, Hora, Cod_Usr_Mod, Fecha, Version) values
  ('DespachoAgencia', 7, 'Arrume', '7_1', '7', FORMATDATETIME(CURRENT_DATE, 'dd/MM/yyyy'), '07:30:00', 'E1001', FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), '2.0');

-- A document already read in batch yesterday
insert into central.T0400311 values ('DOC-2024-0001', 3, 'E1001', DATEADD(DAY, -1, CURRENT_DATE), 'E1001', DATEADD(DAY, -1, CURRENT_DATE));
